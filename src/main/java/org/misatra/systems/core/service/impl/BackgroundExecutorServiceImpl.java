/*
 * Runs one pass of background synchronisation. It loads service settings and the MicroLan setup,
 * then pushes organisations, HR users, persons and card swiping events in that order, pausing a
 * quarter of delayInSeconds between steps. The org and person pushes are gated by flags in the
 * user prompts JSON file, which each step clears and writes back unless it fails first, so one
 * request triggers one push. Any failure after the settings load is logged, and a ten second pause
 * follows instead of a throw.
 */
package org.misatra.systems.core.service.impl;

import java.io.IOException;

import org.misatra.systems.core.model.SuccessfulPushLog;
import org.misatra.systems.core.model.UserPrompts;
import org.misatra.systems.core.model.exceptions.OperationFailedException;
import org.misatra.systems.core.service.BackgroundExecutorService;
import org.misatra.systems.core.service.MicroLanService;
import org.misatra.systems.core.service.ServiceSettingsService;
import org.misatra.systems.core.service.SuccessfulPushLogService;
import org.misatra.systems.core.service.hikapi.HikOrganizationService;
import org.misatra.systems.core.service.hikapi.HikPersonService;
import org.misatra.systems.core.service.hikapi.person.hr.HrUserService;
import org.misatra.systems.core.service.intermediate.CardSwipingService;
import org.misatra.systems.core.shared.CustomLogger;
import org.misatra.systems.utils.LanUtils;
import org.misatra.systems.utils.MiddlewareUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class BackgroundExecutorServiceImpl implements BackgroundExecutorService {

    @Autowired
    private MicroLanService microLanService;
    @Autowired
    private HikPersonService hikPersonService;
    @Autowired
    private HikOrganizationService hikOrganizationService;
    @Autowired
    private CardSwipingService cardSwipingService;
    @Autowired
    private ServiceSettingsService serviceSettingsService;
    @Autowired
    private HrUserService hrUserService;
    @Autowired
    private SuccessfulPushLogService successfulPushLogService;

    @Override
    public void startBackground(int delayInSeconds) {
        // Runs outside the try, so a failure here reaches the caller instead of being logged and
        // followed by the ten second pause.
        serviceSettingsService.initServiceSettings();
        try {
            //Initialize Microlan as BaseServer and exit if Failure
            microLanService.initMicroLan();

            try {
                // Integer division: a delay of 10 gives a 2 second pause, and any delay under 4
                // gives none. An interrupt is only logged, and the steps go on.
                Thread.sleep((delayInSeconds / 4) * 1000L);
            } catch (InterruptedException e) {
                CustomLogger.log(CustomLogger.LogSeverity.LEVEL_ERROR, "In Background Executor" + e.getMessage());
            }
            updateHikOrgsOnCondition(delayInSeconds);
            SuccessfulPushLog log = successfulPushLogService.getCurrentLogByAPI(MiddlewareUtils.initializeLog());

            // The HR sync clears syncHrUsers on a copy of its own, so the persons step, given this
            // log, also pushes when the flag is set.
            hrUserService.saveHrUsers(successfulPushLogService.getCurrentLogByAPI(MiddlewareUtils.initializeLog()));

            updateHikPersonsOnCondition(delayInSeconds, log);
            // Runs on every pass with no prompt flag, and resumes from the progress kept in the
            // push log.
            cardSwipingService.pushToMiddleWare();

            try {
                Thread.sleep((delayInSeconds / 4) * 1000L);
            } catch (InterruptedException e) {
                CustomLogger.log(CustomLogger.LogSeverity.LEVEL_ERROR, "In Background Executor" + e.getMessage());
            }
        } catch (Exception e) {
            CustomLogger.log(CustomLogger.LogSeverity.LEVEL_ERROR, "Failed to fully start Background Service" + e.getMessage());
            try {
                // Any exception during this pause is ignored.
                Thread.sleep(10 * 1000L);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * If the push throws, the flag is not cleared and the exception is only logged, so the org
     * push is requested again on the next pass.
     */
    private void updateHikOrgsOnCondition(int delayInSeconds) {
        try {
            UserPrompts userPrompts = getUserPrompts(true);

            if (userPrompts.isUpdateOrgs()) {
                hikOrganizationService.pushHikOrgsToMiddleware();
                Thread.sleep((delayInSeconds / 4) * 1000L);
            }
            // Written back even when no push ran, which also replaces the file that getUserPrompts
            // creates on a first run.
            userPrompts.setUpdateOrgs(false);
            LanUtils.writeToJsonFile(userPrompts, LanUtils.USER_PROMPTS_JSON);
        } catch (Exception e) {
            CustomLogger.log(CustomLogger.LogSeverity.LEVEL_ERROR, "In Background Executor" + e.getMessage());
        }
    }

    private void updateHikPersonsOnCondition(int delayInSeconds, SuccessfulPushLog successfulPushLog) {
        try {
            UserPrompts userPrompts = getUserPrompts(false);
            if (userPrompts.isUpdatePersons() || successfulPushLog.isSyncHrUsers()) {
                hikPersonService.pushHikPersonsToMiddleware();
                Thread.sleep((delayInSeconds / 4) * 1000L);
            }
            userPrompts.setUpdatePersons(false);
            LanUtils.writeToJsonFile(userPrompts, LanUtils.USER_PROMPTS_JSON);
        } catch (Exception e) {
            CustomLogger.log(CustomLogger.LogSeverity.LEVEL_ERROR, "In Background Executor" + e.getMessage());
        }
    }

    /**
     * When the read yields null, stores a new object with the requested flag false and returns one
     * with both flags true. Trace on a missing file: the orgs step gets both flags true, pushes,
     * and writes updateOrgs false with updatePersons true. The persons step then reads that file,
     * pushes, and writes updatePersons false.
     */
    public UserPrompts getUserPrompts(boolean orgs) throws OperationFailedException, IOException {
        UserPrompts userPrompts = LanUtils.readFromJsonFile(LanUtils.USER_PROMPTS_JSON, UserPrompts.class);

        if (userPrompts == null) {
            userPrompts = new UserPrompts();
            if (orgs) {
                userPrompts.setUpdateOrgs(false);
            } else {
                userPrompts.setUpdatePersons(false);
            }
            LanUtils.writeToJsonFile(userPrompts, LanUtils.USER_PROMPTS_JSON);
            userPrompts.setUpdateOrgs(true);
            userPrompts.setUpdatePersons(true);
        }
        return userPrompts;
    }
}
